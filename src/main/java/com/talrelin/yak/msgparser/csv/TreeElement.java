/*
 * Models one level in a chain of nested record levels, where each level links to at most one
 * parent and one child. A level remembers the key text of the last line it saw. shouldStartElement
 * compares a new line's key text against it to decide whether a new element begins.
 * clearChildLastLineContent wipes that memory in every lower level, so they start afresh after a
 * higher level changes.
 */
package com.talrelin.yak.msgparser.csv;

public class TreeElement {
	private String elementName;  // 报文层级元素的名称
	private String lastLineContent; // 报文层级元素对应的键值
	private int[] fields; // 索引键元素相对所在行的列 {2,7,8}
	
	private TreeElement parent;
	private TreeElement child;
	

   /**
    *  获得下层元素
    * @return
    */
	public TreeElement getChild() {
		return child;
	}
	/**
	 * 设置下层元素
	 * @param p_child
	 */
	public void setChild(TreeElement p_child) {
		// setChild also sets the child's parent link, so the two links stay paired; setParent
		// alone leaves the parent's child unchanged.
		this.child = p_child;
		if(child!=null){
			child.setParent(this);
		}
		
	}
	/**
	 * 获得上层元素
	 * @return
	 */
	public TreeElement getParent() {
		return parent;
	}
	/**
	 * 设置上层元素
	 * @param p_parent
	 */
	public void setParent(TreeElement p_parent) {
			this.parent = p_parent;
	}
	/**
	 * 获得层级元素的名称
	 * @return
	 */
	public String getElementName() {
		return elementName;
	}
	/**
	 * 设置层级元素的名称
	 * @param p_levelElementName
	 */
	public void setElementName(String p_levelElementName) {
		this.elementName = p_levelElementName;
	}
	/**
	 * 获得上一条层级元素的键值内容
	 * @return
	 */
	public String getLastLineContent() {
		return lastLineContent;
	}
	/**
	 * 设置上一条层级元素的键值内容
	 * @param p_lastLevelValue
	 */
	public void setLastLineContent(String p_lastLevelValue) {
		this.lastLineContent = p_lastLevelValue;
	}
	/**
	 * 获得键值列集合
	 * @return
	 */
	public int[] getFields() {
		return fields;
	}
	/**
	 * 设置键值列集合
	 * @param p_levelKeyFields
	 */
	public void setFields(int[] p_levelKeyFields) {
		this.fields = p_levelKeyFields;
	}
	
	/**
	 * 清空下层元素的lastLevelValue内容
	 */
	public void clearChildLastLineContent(){
		if(child!=null){
			child.setLastLineContent(null);	
			child.clearChildLastLineContent();
		}
		
	}
	/**
	 * 根据层级键值是否相同，判断是否需要增加本层的元素
	 * @param currentLineContent 当前行内容
	 * @return
	 */
	public boolean shouldStartElement(String currentLineContent){
		// With no remembered key, the first line starts an element; e.g. after "A01", "A01" gives
		// false and "A02" gives true.
		if(lastLineContent==null){
			return true;
		}
		if(lastLineContent.equals(currentLineContent)){
			return false;
		}else{
			return true;
		}
	}
	
	public boolean hasChild(){
		if(child!=null){
			return true;	
		}else{
			return false;
		}
		
	}
	public boolean isRoot(){
		if(null==parent){
			return true;	
		}else{
			return false;
		}
	}
}
