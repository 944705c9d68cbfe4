/*
 * Pairs a function name with the value CheckFunc expects for it.
 */
package com.syvitia.castleclash_tw;

public class FuncPrt
{
	public int Prt = 0;
	public String FuncName;

	public FuncPrt(String name)
	{
		FuncName = name;
	}
};
