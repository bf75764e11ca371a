/*
 * Hands out, per name, the numbers 1, 2, 3 and so on from one shared map in memory, and pads such
 * numbers with leading zeros to a fixed width.
 */
package com.bs.mpsp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 序列号工具类：按名称在内存中保存计数器，每个计数器从1开始递增，同一个值不会发出两次。
 */
public class SequenceUtil {
	private static final SequenceUtil instance = new SequenceUtil();

	/**
	 * 计数器名称到最后发出的值。
	 */
	private final Map<String, Long> sequences = new HashMap<String, Long>();

	private SequenceUtil() {
	}

	/**
	 * 获取唯一的共享实例。
	 */
	public static SequenceUtil getInstance() {
		return instance;
	}

	/**
	 * 取名为name的计数器的下一个值，第一次为1。
	 * 
	 * @param name 计数器名称
	 * @return 下一个值
	 */
	public synchronized long getSequence(String name) {
		// The lock on the single instance makes the read and the put one step, so two threads
		// asking for the same name never get the same value.
		Long last = sequences.get(name);
		long next = (last == null) ? 1 : last.longValue() + 1;
		sequences.put(name, Long.valueOf(next));
		return next;
	}

	/**
	 * 把序列号左补0到len位，更长的值原样保留。
	 * 
	 * @param seq 序列号
	 * @param len 宽度
	 * @return 格式化后的字符串
	 */
	public static String formatSequence(long seq, int len) {
		StringBuffer sb = new StringBuffer(Long.toString(seq));
		// For seq 42 and len 5, three zeros go in front, giving 00042.
		while (sb.length() < len) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}
}
