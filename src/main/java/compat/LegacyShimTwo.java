/*
 * Subclass of c_2 that adds no members of its own.
 */
package compat;

import r6.c_2;

public class LegacyShimTwo extends c_2 {}
