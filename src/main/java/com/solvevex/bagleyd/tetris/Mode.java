/*
 * Holds a start table and a number table, each sized by constructor counts.
 */
package com.solvevex.bagleyd.tetris;

class Mode {
	int[][] start;
	int[][] number;
	int turnStyle;
	public Mode(int modes, int types, int startPoly) {
		number = new int[modes][types];
		start = new int[startPoly][types];
	}
}
