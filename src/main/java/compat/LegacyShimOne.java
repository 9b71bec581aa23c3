/*
 * Subclass of a_2 that adds no members of its own.
 */
package compat;

import s6.a_2;

public class LegacyShimOne extends a_2 {}
