/*
 * Holds a fixed number of ints both in arrival order and in a doubly linked order, for the sliding
 * rank filter. The constructor links values in ascending order from first and queues them in array
 * order. pop unlinks the oldest queued value, and add links and queues a new one, so calling pop
 * then add slides the window by one.
 */
package ai.filter.misc;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class OrderedChain {

	
	/**
	 * Arrival order: the head is the node pop removes next and the node add starts searching from.
	 */
	public Queue<Node> nodes = new LinkedList<>();
	
	public Node first;
	
	/**
	 * Walks pos links from first, so pos must be below the length; right after construction, pos 0
	 * is the minimum.
	 */
	public int get(int pos) {
		
		Node node = first;
		
		while(pos-- > 0) {
			node = node.next;
		}
		
		return node.val;
	}
	
	public OrderedChain(int[] arr) {
		
		ArrayIndexComparator comparator = new ArrayIndexComparator(arr);
		Integer[] order = comparator.createIndexArray();
		Arrays.sort(order, comparator);
		
		Node[] nodes = new Node[arr.length];
		
		for(int i = 0; i < arr.length; i++) {
			Node node = new Node();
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
		Node node = this.nodes.poll();
		
		Node next = node.next;
		Node prev = node.prev;
		
		// With no prev, the popped node was first, so its successor becomes first.
		if(prev != null) {			

			if(next != null) {
				prev.next = next;
				next.prev = prev;
			}
			else {
				prev.next = null;
			}
		} else {
	
			next.prev = null;
			first = next;
		}
	}

	public void add(int val) {
		
		Node node = this.nodes.peek();
		Node newNode = new Node();
		newNode.val = val;
		
		// If the oldest node holds more than val, the search follows next links for a node below
		// val. Otherwise it follows prev links for a node above val, and it inserts beside the
		// match or at an end.
		if(node.val > val) {
			if(node.next != null) {
				while(node.next != null) {
					
					node = node.next;
					if(node.val < val) {
						Node prev = node.prev;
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
						Node next = node.next;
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
