/*
 * Holds the node fields for OctreeQuantizer: eight child slots, a parent link, a level and color
 * counters.
 */
package com.valtavik.imagefilter;

final class OctreeNode {

	final OctreeQuantizer tree;
	OctreeNode[] children;
	OctreeNode parent;
	int level;

	boolean leaf;
	int pixelCount;
	int paletteIndex;
	int childCount;
	int red, green, blue;

	OctreeNode(final OctreeQuantizer tree) {
		this.tree = tree;
		children = new OctreeNode[8];
	}

}
