package com.lanrario.g.fp.data;

/**
 * Inventory items. The id is ordinal + 1 and keys the save's item slots; Diamond is slot 1.
 */
public enum ItemType {
	Diamond(1, 0, "Diamonds buy items and extra moves."),
	Shovel(2, 10, "Digs out one fruit."),
	Saw(3, 15, "Clears a whole column."),
	Hammer(4, 15, "Clears a whole row."),
	Bomb(5, 20, "Blows up a fruit and its neighbours."),
	StepHand(6, 10, "Gives extra moves.");

	private final int itemId;
	private final int price;
	private final String description;

	ItemType(int itemId, int price, String description) {
		this.itemId = itemId;
		this.price = price;
		this.description = description;
	}

	public int getItemId() {
		return itemId;
	}

	/**
	 * Price in diamonds.
	 */
	public int getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return null for an unknown id
	 */
	public static ItemType getItemTypeById(int id) {
		for (ItemType type : values()) {
			if (type.itemId == id) {
				return type;
			}
		}
		return null;
	}
}
