/*
 * Serializable chat message carrying the sender, content, date, picture and optional links to a
 * parent message, game event, game and team. Identity rests only on code: equals and hashCode both
 * use that int alone. Two messages with the same code are therefore equal whatever their other
 * fields hold, and a HashSet keeps only one of them. Every field is set through a setter that
 * applies no checks.
 */
package com.dalnolia.android.triviographyopenteam.model;

import java.io.Serializable;
import java.util.Calendar;

public class Message implements Serializable {

	private static final long serialVersionUID = -4092403257712892676L;

	private int code;
	private Integer fromCode;
	private Integer parentCode;
	private Integer gameEventCode;
	private Integer gameCode;
	private Integer teamCode;
	private String from;
	private String content;
	private Calendar date;
	private boolean own;
	private String picture;
	/**
	 * readed starts at 0 explicitly; the other ints default to zero and the boxed Integers to
	 * null.
	 */
	private int readed = 0;
	private Integer publicMessage;
	private Integer answered;
	private int messageType;
	private boolean canBeReplyed;

	/**
	 * Values meant for messageType; setMessageType accepts any int and does not compare it against
	 * this list.
	 */
	public static int MESSAGE_TYPE_SYSTEM = 0;
	public static int MESSAGE_TYPE_USER = 1;
	public static int MESSAGE_TYPE_USER_ANSWER_QUIZ = 2;
	public static int MESSAGE_TYPE_USER_CONGRATS = 3;
	public static int MESSAGE_TYPE_SYSTEM_OWNER_CONGRATS = 4;
	public static int MESSAGE_TYPE_USER_OWNER_THANKS = 5;
	public static int MESSAGE_TYPE_SYSTEM_OWNER_FIRST_TO_ANSWER = 6;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Integer getFromCode() {
		return fromCode;
	}

	public void setFromCode(Integer fromCode) {
		this.fromCode = fromCode;
	}

	public Integer getParentCode() {
		return parentCode;
	}

	public void setParentCode(Integer parentCode) {
		this.parentCode = parentCode;
	}

	public Integer getGameEventCode() {
		return gameEventCode;
	}

	public void setGameEventCode(Integer gameEventCode) {
		this.gameEventCode = gameEventCode;
	}

	public Integer getGameCode() {
		return gameCode;
	}

	public void setGameCode(Integer gameCode) {
		this.gameCode = gameCode;
	}

	public Integer getTeamCode() {
		return teamCode;
	}

	public void setTeamCode(Integer teamCode) {
		this.teamCode = teamCode;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Calendar getDate() {
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}

	public boolean isOwn() {
		return own;
	}

	public void setOwn(boolean own) {
		this.own = own;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public Integer getPublicMessage() {
		return publicMessage;
	}

	public void setPublicMessage(Integer publicMessage) {
		this.publicMessage = publicMessage;
	}

	public Integer getAnswered() {
		return answered;
	}

	public void setAnswered(Integer answered) {
		this.answered = answered;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public boolean isCanBeReplyed() {
		return canBeReplyed;
	}

	public void setCanBeReplyed(boolean canBeReplyed) {
		this.canBeReplyed = canBeReplyed;
	}

	/**
	 * Equal when obj is a Message, or a subclass, with the same code; content, date and sender are
	 * ignored. Two messages whose code was never set both hold 0 and so compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (obj == this)
			return true;

		if (!(obj instanceof Message))
			return false;

		Message o = (Message) obj;
		return this.getCode() == o.getCode();
	}

	/**
	 * Returns code itself, which keeps it consistent with equals: equal codes give equal hashes,
	 * so code 42 hashes to 42.
	 */
	@Override
	public int hashCode() {
		return getCode();
	}

}
