/*
 * One piece record: a shape grid indexed [y][x] and two start heights.
 */
package com.solvevex.bagleyd.tetris;

class Poly {
	int reflection;
	int rotation;
	int size;
	int[][] shape;
	char c;
	int cc;
	int[] startHeight;
	int lc;
	public Poly(int x, int y) {
		shape = new int[y][x];
		startHeight = new int[2];
	}
}
