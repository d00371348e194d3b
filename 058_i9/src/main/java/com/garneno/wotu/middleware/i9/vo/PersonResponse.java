/*
 * Response subclass whose data field holds a list of PersonInfo records.
 */
package com.garneno.wotu.middleware.i9.vo;

import java.io.Serializable;
import java.util.List;

public class PersonResponse extends Response implements Serializable {

	private List<PersonInfo> data;

	public void setData(final List<PersonInfo> data) {
		this.data = data;
	}

	public List<PersonInfo> getData() {
		return data;
	}
}
