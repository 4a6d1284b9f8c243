/*
 * Problem report that pairs a user id with its text content.
 */
package com.telmedor.tdtjs.entities;

public class Problem {
	//问题对应的用户id
	public String user_id = "";
	//问题内容
	public String con = "";
}
