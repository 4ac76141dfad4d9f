/*
 * Doubly linked list node holding a double, printed as its value.
 */
package ai.filter.misc;

class Node2 {
	public double val;
	
	public Node2 prev;
	public Node2 next;
		
	@Override
	public String toString() {
		return val + "";
	}
}
