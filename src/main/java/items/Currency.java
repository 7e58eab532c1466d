/*
 * An item whose parameters hold a currency TYPE and AMOUNT; use shows a received-money notice with
 * the amount in the slot for its type, cash first, then gold, then diamonds.
 */
package items;

import common.F;

import engine.SSActivity;

import gui.MoneyReceived;

public class Currency extends Item {
	public static final String GOLD = "GOLD", CASH = "CASH", DIAMONDS = "DIAMONDS";
	private static final String TYPE = "TYPE", AMOUNT = "AMOUNT";

	public Currency(Integer id, String parameters) {
		super(id, Currency.class.getSimpleName(), parameters);
	}

	public String getType() {
		return getParameter(TYPE);
	}
	
	public int getAmount() {
		return F.toInt(getParameter(AMOUNT), 0);
	}
	
	public void use() {
		if (getType().equalsIgnoreCase(DIAMONDS)) {
			MoneyReceived.show(SSActivity.string("you_received"), 0, 0, getAmount());
		}
		
		if (getType().equalsIgnoreCase(GOLD)) {
			MoneyReceived.show(SSActivity.string("you_received"), 0, getAmount(), 0);
		}
		
		if (getType().equalsIgnoreCase(CASH)) {
			MoneyReceived.show(SSActivity.string("you_received"), getAmount(), 0, 0);
		}
	}
	
	public static Currency get(String type, int amount) {
		// Builds a parameter string such as TYPE=GOLD&AMOUNT=50, with id 0.
		return new Currency(0, TYPE + "=" + type + "&" + AMOUNT + "=" + amount);
	}
}
