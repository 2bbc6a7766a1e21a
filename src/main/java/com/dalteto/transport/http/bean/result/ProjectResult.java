/*
 * Extends Result with a list of Project entries, a list of GroupSquare entries, an all_count
 * integer, a long square total and a marketShare string, each with a plain getter and setter and
 * no checks.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.GroupSquare;
import com.dalteto.transport.http.bean.Project;
import com.dalteto.transport.http.bean.Result;

import java.util.List;

public class ProjectResult extends Result{
	private List<Project> data;
	private List<GroupSquare> group_square;
	/**
	 * all_count is kept apart from data, so it can differ from data.size(), and it defaults to 0
	 * when never set.
	 */
	private int all_count;

	public int getAll_count() {
		return all_count;
	}

	public void setAll_count(int all_count) {
		this.all_count = all_count;
	}

	public List<Project> getData() {
		return data;
	}

	public void setData(List<Project> data) {
		this.data = data;
	}

	/**
	 * square is a whole-number long defaulting to 0, while marketShare is stored as text and stays
	 * null until set.
	 */
	private long square;
	private String marketShare;

	

	public long getSquare() {
		return square;
	}

	public void setSquare(long square) {
		this.square = square;
	}

	public List<GroupSquare> getGroup_square() {
		return group_square;
	}

	public void setGroup_square(List<GroupSquare> group_square) {
		this.group_square = group_square;
	}

	public String getMarketShare() {
		return marketShare;
	}

	public void setMarketShare(String marketShare) {
		this.marketShare = marketShare;
	}	
}
