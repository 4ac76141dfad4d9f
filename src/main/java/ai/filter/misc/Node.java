/*
 * Doubly linked list node holding an int, printed as its value.
 */
package ai.filter.misc;

class Node {
	public int val;
	
	public Node prev;
	public Node next;
	
	public Node(){}
	
	@Override
	public String toString() {
		return val + "";
	}
}
