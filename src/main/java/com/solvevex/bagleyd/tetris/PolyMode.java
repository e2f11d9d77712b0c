/*
 * Groups the piece and mode arrays. The six-argument constructor fills both arrays with new
 * objects, while the two-argument one leaves every entry null.
 */
package com.solvevex.bagleyd.tetris;

public class PolyMode {
	Poly[] poly;
	Mode[] mode;
	int diagonalSwitch;
	
	public PolyMode(int modes, int types, int nStartPolys, int nPolys, int maxUnitsX, int maxUnitsY) {
		poly = new Poly[nPolys];
		for (int p = 0; p < nPolys; p++) {
			poly[p] = new Poly(maxUnitsX, maxUnitsY);
		}
		mode = new Mode[modes];
		for (int m = 0; m < modes; m++) {
			mode[m] = new Mode(modes, types, nStartPolys);
		}
	}
  public PolyMode(int nPolys, int modes) {
    poly = new Poly[nPolys];
    mode = new Mode[modes];
  }
}
