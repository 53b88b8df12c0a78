/*
 * Reads one diamond pack row from a string map into an ID, a diamond count and a price, and load
 * rejects the row when any of the three is zero.
 */
package com.lanrario.g.fp.config;

import p.sunmes.les.util.GameUtils;
import p.sunmes.les.data.ConfigEntry;

import java.util.Map;

public class DiamondPack implements ConfigEntry {
	private int configId;
	private int diamondCount;
	private float price;
	


	@Override
	public final boolean load(Map<String, String> values) {
		this.configId = GameUtils.parseInt(values.get("ID"), 0);
		this.diamondCount = GameUtils.parseInt(values.get("钻石数"), 0);
		this.price= GameUtils.parseFloat(values.get("价格"), 0.0F);
		
		// Only exact zero fails, so a negative diamond count or price still loads.
		if (configId == 0 || diamondCount == 0 || price == 0) {
			return false;
		}
		
		
		return true;
	}

	@Override
	public final int getConfigId() {
		return this.configId;
	}

	public final int getDiamondCount() {
		return diamondCount;
	}

	public final float getPrice() {
		return price;
	}
}
