/*
 * Declares a public class in the tools package with no members.
 */
package com.dranerel.android.moneytracker.tools;

public class IncomeCalculator {
}
