/*
 * Plain mutable holder for a name and an address, read and written only through its getters and
 * setters.
 */
package com.talrelin.yak;

class MyObjcet {
	private String name;
	private String address;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
