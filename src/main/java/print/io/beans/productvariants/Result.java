package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * Reply to an address check: {"Success", "Score"}; Constants.ADDRESS_VERIFICATION_SCORE_CONSTANT
 * is the score an address should reach.
 */
public class Result {
	private boolean success;
	private int score;

	public Result(JSONObject j) {
		success = j.optBoolean("Success");
		score = j.optInt("Score");
	}

	public boolean isSuccess() {
		return success;
	}

	public int getScore() {
		return score;
	}
}
