package common;

import engine.SSActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The remaining sequence is stored in game state under "SequenceGenerator:" plus the name, so the
 * order survives restarts.
 */
public class SequenceGenerator {
	private ArrayList<String> items;
	private ArrayList<Integer> weightFactors;
	private String sequenceName, sequence;
	
	public SequenceGenerator(String sequenceName, ArrayList<String> itemList, ArrayList<Integer> itemsPercentage, boolean resetSequence) {
		// A sequence generator returns the items of the given list in a shuffled order, each as often as its weight factor
		// if all weightfactors have value 1 it will return each item once before it starts repeating
		// the weight factors are relative, so if item A has value 1 and item B has value 2, then B will appear twice as much as A
		this.sequenceName = sequenceName;
		this.items = itemList;
		this.weightFactors = itemsPercentage;
		if (resetSequence)
			SSActivity.dcm.setGameStateProperty("SequenceGenerator:" + sequenceName, "");
	}
	
	public String getItem() {
		// Returns the next item of the stored sequence, a new shuffled sequence is created when it is empty
		String item;
		sequence = SSActivity.dcm.getGameStateProperty("SequenceGenerator:" + sequenceName);
		if (sequence == null || sequence.trim().equals("")) {
			ArrayList<String> tmp = new ArrayList<String>();
			// weightFactors needs an entry for every item, and a weight of 0 or less leaves that
			// item out. For example, A weight 1 and B weight 2 give a shuffled A,B,B, and the
			// fourth call reshuffles.
			for (int i = 0; i < items.size(); i++)
				for (int n = 0; n < weightFactors.get(i); n++)
					tmp.add(items.get(i));
			Collections.shuffle(tmp);
			sequence = F.toString(tmp, ",");
		}
		// The stored sequence is comma-separated, so item strings must not contain commas.
		int index = sequence.indexOf(",");
		if (index < 0)
			item = sequence;
		else
			item = sequence.substring(0, index);
		// Taking the last item stores "", which makes the next call build a new shuffle.
		sequence = item.length() == sequence.length() ? "" : sequence.substring(index + 1);
		SSActivity.dcm.setGameStateProperty("SequenceGenerator:" + sequenceName, sequence);
		return item;
	}
}
