/*
 * Holds a fixed number of doubles both in arrival order and in a doubly linked order, for the
 * double rank filter. The constructor links values in ascending order from first and queues them
 * in array order. pop unlinks the oldest queued value, and add links and queues a new one, so
 * calling pop then add slides the window by one.
 */
package ai.filter.misc;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class OrderedChain2 {

	
	/**
	 * Arrival order: the head is popped next and is where add begins its search.
	 */
	public Queue<Node2> nodes = new LinkedList<>();
	
	public Node2 first;
	
	/**
	 * Walks pos links from first, so pos must be below the length; right after construction, pos 0
	 * is the minimum.
	 */
	public double get(int pos) {
		
		Node2 node = first;
		
		while(pos-- > 0) {
			node = node.next;
		}
		
		return node.val;
	}
	
	public OrderedChain2(double[] arr) {
		
		ArrayIndexComparator2 comparator = new ArrayIndexComparator2(arr);
		Integer[] order = comparator.createIndexArray();
		Arrays.sort(order, comparator);
		
		Node2[] nodes = new Node2[arr.length];
		
		for(int i = 0; i < arr.length; i++) {
			Node2 node = new Node2();
			node.val = arr[i];
			nodes[i] = node;	
		}
		
		// Needs at least two values, since order[1] and order[arr.length-2] are read.
		first = nodes[order[0]];
		nodes[order[0]].next = nodes[order[1]];
		for(int i = 1; i < arr.length - 1; i++) {
			 nodes[order[i]].prev = nodes[order[i-1]];
			 nodes[order[i]].next = nodes[order[i+1]];
		}
		nodes[order[arr.length-1]].prev = nodes[order[arr.length-2]];
		
		for(int i = 0; i < arr.length; i++) {
			 this.nodes.add(nodes[i]);
		} 
	}
	
	public void pop() {
		Node2 node = this.nodes.poll();
		
		Node2 next = node.next;
		Node2 prev = node.prev;
		
		if(prev != null) {			

			if(next != null) {
				prev.next = next;
				next.prev = prev;
			}
			else {
				prev.next = null;
			}
		} else {
	
			// A popped node without prev was first, so first moves to its successor.
			next.prev = null;
			first = next;
		}
	}

	public void add(double val) {
		
		Node2 node = this.nodes.peek();
		Node2 newNode = new Node2();
		newNode.val = val;
		
		// If the oldest node holds more than val, the search follows next links for a smaller
		// value. Otherwise it follows prev links for a larger one, and it inserts beside the match
		// or at an end.
		if(node.val > val) {
			if(node.next != null) {
				while(node.next != null) {
					
					node = node.next;
					if(node.val < val) {
						Node2 prev = node.prev;
						if(prev != null) {		
							prev.next = newNode;
							node.prev = newNode;
							newNode.prev = prev;
							newNode.next = node;
						}
						else {						
							node.prev = newNode;
							newNode.next = node;
							first = newNode;
						}
						break;
					}
				}
				
				// not linked inside the chain yet: append at the end
				if(newNode.next == null) {
					newNode.prev = node;
					node.next = newNode;

				}
			}
			else {
				newNode.prev = node;
				node.next = newNode;
			}
		}
		else {
			if(node.prev != null) {
				while(node.prev != null) {
					
					node = node.prev;
					if(node.val > val) {
						Node2 next = node.next;
						if(next != null) {

					
							next.prev = newNode;
							node.next = newNode;
							newNode.prev = node;
							newNode.next = next;
						}
						else {
							node.next = newNode;
							newNode.prev = node;
						}				
						break;
					}					
				}
				
				// not linked inside the chain yet: put it in front
				if(newNode.prev == null) {
					
					newNode.next = node;
					node.prev = newNode;
					first = newNode;
				}
			}
			else {
				
				newNode.next = node;
				node.prev = newNode;
				first = newNode;
			}		
		}
		
		this.nodes.add(newNode);
	}
}
