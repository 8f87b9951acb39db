/*
 * Build constants: a numeric version in the digit layout its comment gives, and the branch.
 */
package org.solridor;

public class Version
{
	public static final int VERSION = 201703196; /* yyyymmddX : 0 < X < 9 */
	public static final Branch BRANCH = Branch.STABLE;
}
