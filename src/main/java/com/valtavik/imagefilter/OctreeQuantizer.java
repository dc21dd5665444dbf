/*
 * Reduces a picture's colours to a small palette and maps any colour to a palette index.
 * buildPalette first files every pixel into the tree with insert, then folds inner nodes, deepest
 * level first, with fold until leafCount is within maxColors, and last numbers the leaves with
 * fillPalette. indexOf walks the same bit path as insert and falls back to nearest when that path
 * ends before a leaf. setMaxColors must come before buildPalette, and getPalette and indexOf only
 * give results after it.
 */
package com.valtavik.imagefilter;

import java.util.ArrayList;

/**
 * Octree colour quantizer. Each pixel's RGB is filed down the tree by one bit of each channel per
 * level, to leaves at MAX_LEVEL. The deepest nodes are then folded into their parents until no
 * more than maxColors leaves remain; each leaf gives one palette colour, the average of its pixels.
 */
final class OctreeQuantizer implements ColorQuantizer {

	/**
	 * Five inner levels use the top five bits of each channel; leaves sit at level 5 and are never
	 * queued in levels.
	 */
	private static final int MAX_LEVEL = 5;

	private final OctreeNode root = new OctreeNode(this);
	/** The inner nodes of each level, so the deepest ones can be folded first. */
	private final ArrayList[] levels = new ArrayList[MAX_LEVEL];
	/**
	 * Counts the current leaves, so after folding it is the exact size of the palette that
	 * fillPalette fills.
	 */
	private int leafCount = 0;
	private int maxColors = 256;
	private int[] palette;

	OctreeQuantizer() {
		for (int i = 0; i < MAX_LEVEL; i++) {
			levels[i] = new ArrayList();
		}
		levels[0].add(root);
	}

	@Override
	public void setMaxColors(int maxColors) {
		this.maxColors = maxColors;
	}

	@Override
	public void buildPalette(int[] argbData, int pixelCount) {
		for (int i = 0; i < pixelCount; i++) {
			insert(argbData[i]);
		}
		// A level is only left once it is empty, so every node folded at a level has only leaves
		// for children; when leafCount is already within maxColors nothing is folded.
		for (int level = MAX_LEVEL - 1; leafCount > maxColors; ) {
			if (levels[level].isEmpty()) {
				level--;
			} else {
				// Takes the node added last at that level.
				fold((OctreeNode) levels[level].remove(levels[level].size() - 1));
			}
		}
		palette = new int[leafCount];
		fillPalette(root, 0);
	}

	@Override
	public int[] getPalette() {
		return palette;
	}

	@Override
	public int indexOf(int rgb) {
		OctreeNode node = root;
		while (!node.leaf) {
			OctreeNode child = node.children[childIndex(rgb, node.level)];
			if (child == null) {
				return nearest(rgb);
			}
			node = child;
		}
		return node.paletteIndex;
	}

	private static int childIndex(int rgb, int level) {
		int shift = 7 - level;
		// Takes bit (7 - level) of red, green and blue as a 3-bit index, red highest; for 0xFF8000
		// at level 0 the bits are 1, 1 and 0, giving 6.
		return ((rgb >> (16 + shift)) & 1) << 2 | ((rgb >> (8 + shift)) & 1) << 1 | ((rgb >> shift) & 1);
	}

	private void insert(int rgb) {
		OctreeNode node = root;
		while (!node.leaf) {
			int index = childIndex(rgb, node.level);
			OctreeNode child = node.children[index];
			if (child == null) {
				child = new OctreeNode(this);
				child.parent = node;
				child.level = node.level + 1;
				// Nodes reaching MAX_LEVEL become leaves at once; all others are queued by level
				// so that buildPalette can fold them.
				if (child.level == MAX_LEVEL) {
					child.leaf = true;
					leafCount++;
				} else {
					levels[child.level].add(child);
				}
				node.children[index] = child;
				node.childCount++;
			}
			node = child;
		}
		// Sums rather than averages are kept so that fold can merge children by adding and
		// fillPalette can divide once.
		node.pixelCount++;
		node.red += (rgb >> 16) & 0xff;
		node.green += (rgb >> 8) & 0xff;
		node.blue += rgb & 0xff;
	}

	/** Turns a node whose children are all leaves into one leaf that holds their pixels. */
	private void fold(OctreeNode node) {
		for (int i = 0; i < 8; i++) {
			OctreeNode child = node.children[i];
			if (child != null) {
				node.pixelCount += child.pixelCount;
				node.red += child.red;
				node.green += child.green;
				node.blue += child.blue;
				node.children[i] = null;
			}
		}
		// A node with three leaf children becomes one leaf, so leafCount drops by 2.
		leafCount -= node.childCount - 1;
		node.childCount = 0;
		node.leaf = true;
	}

	private int fillPalette(OctreeNode node, int index) {
		if (node.leaf) {
			// Guards against division by zero for a leaf that holds no pixels.
			int n = Math.max(node.pixelCount, 1);
			node.paletteIndex = index;
			// Channels are averaged with integer division, and alpha is always set to opaque.
			palette[index] = 0xff000000 | (node.red / n) << 16 | (node.green / n) << 8 | node.blue / n;
			return index + 1;
		}
		// Leaves are numbered depth first in child order 0 to 7, and the returned value is the
		// next free index, so the numbers match the order of palette.
		for (int i = 0; i < 8; i++) {
			if (node.children[i] != null) {
				index = fillPalette(node.children[i], index);
			}
		}
		return index;
	}

	/** For a colour that was not in the built picture: the closest palette entry. */
	private int nearest(int rgb) {
		int best = 0;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < palette.length; i++) {
			int dr = ((rgb >> 16) & 0xff) - ((palette[i] >> 16) & 0xff);
			int dg = ((rgb >> 8) & 0xff) - ((palette[i] >> 8) & 0xff);
			int db = (rgb & 0xff) - (palette[i] & 0xff);
			int distance = dr * dr + dg * dg + db * db;
			// The strict comparison keeps the lowest index on a tie; with an empty palette the
			// result is 0.
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		return best;
	}
}
