/*
 * Gson target of the poll reply. PostDetailBuilder uses expiration, server_time and pollvoter to
 * choose between the voting view and the results view.
 */
package com.evnotra.freezing.entity;

import java.util.List;

/**
 * Reply of the poll call for a vote thread; the poll itself is in data.
 */
public class PoVote {
	public Data data;

	/**
	 * expiration and server_time are epoch seconds, expiration 0 meaning no end. multiple 0 is a
	 * single choice vote, otherwise at most maxchoices options may be chosen.
	 */
	public static class Data {
		public int tid;
		public int multiple;
		public int maxchoices;
		public long expiration;
		/**
		 * Compared with expiration on the device clock's behalf: the poll has ended once
		 * server_time is strictly greater than a non-zero expiration.
		 */
		public long server_time;
		public List<Polloptions> polloptions;
		public List<Pollvoter> pollvoter;
	}

	/**
	 * One option: its text, votes and share of all votes as a decimal string such as "42.50".
	 * isCheck is set on the client while the user chooses.
	 */
	public static class Polloptions {
		public int polloptionid;
		public String polloption;
		public int votes;
		public String percent;
		/**
		 * transient, so Gson skips it and every parse starts with nothing checked.
		 */
		public transient boolean isCheck;
	}

	/**
	 * One line of the voter list.
	 */
	public static class Pollvoter {
		public String polloption;
	}
}
