/*
 * Base of the four address levels, each subclass adding the list of the next level down.
 */
package com.evnotra.freezing.entity;

import java.util.List;

/**
 * A named place of the four-level address list: province, city, county, village. The bundled
 * list reads [{name, citys: [{name, countys: [{name, villages: [{name}]}]}]}].
 */
public class BasePlace {
	public String name;

	public static class Province extends BasePlace {
		public List<City> citys;
	}

	public static class City extends BasePlace {
		public List<County> countys;
	}

	public static class County extends BasePlace {
		public List<Village> villages;
	}

	public static class Village extends BasePlace {
	}
}
