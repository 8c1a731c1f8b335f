/*
 * Numeric purchase ids, 0 to 12, shared by the payment code: sendMessage posts one as
 * Message.what, getKey turns it into a billing-point code and getStringKey maps the code back, so
 * each id must stay distinct and match both tables.
 */
package com.brironix.sms;

public interface GameBuyInfo {

	// 单张赛道
	public static final int SMS_BUY_SINGLE_TRACE = 0;
	// 飞机改装
	public static final int SMS_BUY_SHIP_REFIT = 1;
	// 50w金币
	public static final int SMS_BUY_GOLD50 = 2;
	// 110w金币
	public static final int SMS_BUY_GOLD110 = 3;
	// 140w金币
	public static final int SMS_BUY_GOLD140 = 4;
	// 180w金币
	public static final int SMS_BUY_GOLD180 = 5;
	// 235w金币
	public static final int SMS_BUY_GOLD235 = 6;
	// 320w金币
	public static final int SMS_BUY_GOLD500 = 7;
	// 达人礼包
	public static final int SMS_BUY_DAREN_PACKS = 8;
	// 新手礼包
	public static final int SMS_BUY_TIRO_PACKS = 9;
	// 飞行高手礼包
	public static final int SMS_BUY_ACE_PACKS = 10;
	// 飞行装备礼包
	public static final int SMS_BUY_EQP_PACKS = 11;
	// 飞行强化礼包
	public static final int SMS_BUY_STRENGTHEN_PACKS = 12;

}
