package com.mivavo.learningkorean.database;

/**
 * Implemented by BookMarkDB; it declares nothing.
 */
public interface DefDataName {
}
