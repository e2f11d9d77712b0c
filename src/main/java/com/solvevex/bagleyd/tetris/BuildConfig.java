package com.solvevex.bagleyd.tetris;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
