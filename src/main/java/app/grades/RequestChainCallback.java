/*
 * Links the steps of a multi-step request run through ApiRequests. After each step, this callback
 * either starts the next step with the same items, extras, map and kind, or ends the chain by
 * handing the result to the owner's resultCallback. Each step's progress report is divided and
 * offset into one running figure for that same callback.
 */
package app.grades;

import java.util.List;
import java.util.Map;

import app.net.RequestCallback;

/**
 * Continues a request chain or passes results and scaled progress on.
 */
public final class RequestChainCallback
	implements RequestCallback
{
	/**
	 * Map passed on with the chained request.
	 */
	public final Map map;

	/**
	 * Second list passed on with the chained request.
	 */
	public final List extras;

	/**
	 * Items passed on with the chained request.
	 */
	public final List items;

	/**
	 * Request kind passed on with the chained request.
	 */
	public final RequestKind kind;

	/**
	 * Base progress.
	 */
	public final float scale;

	/**
	 * Progress divisor.
	 */
	public final int divisor;

	/**
	 * Requests that receive the chained call and the results.
	 */
	public final ApiRequests owner;

	/**
	 * Stores the chain state.
	 */
	public RequestChainCallback(final ApiRequests owner,
			final List items,
			final List extras,
			final Map map,
			final RequestKind kind,
			final float scale,
			final int divisor)
	{
		// The lists and map are kept by reference, so the chain sees their current contents when
		// it continues.
		this.owner = owner;
		this.items = items;
		this.extras = extras;
		this.map = map;
		this.kind = kind;
		// scale is added after the division, so it is the progress already done when this step
		// began.
		this.scale = scale;
		this.divisor = divisor;
	}

	/**
	 * Called when results are loaded. Continues the chain unless
	 * there was an error or no items remain.
	 *
	 * @param result Loaded result.
	 */
	@Override
	public final void onResult(final Result result)
	{
		// Continues with the remaining items only when this step succeeded. An error or an empty
		// item list hands the result to the owner's callback and ends the chain.
		if (!result.hasError() && !this.items.isEmpty()) {
			// This callback never removes items, so the chain ends only when a step fails or the
			// items list has been emptied elsewhere.
			this.owner.requestChain(this.items, this.extras, this.map,
					this.kind);
		}
		else {
			// Only the final result reaches resultCallback; the results of earlier successful
			// steps are not passed on.
			final RequestCallback cbr = this.owner.resultCallback;
			cbr.onResult(result);
		}
	}

	/**
	 * Called with a progress report, which is scaled and passed on.
	 *
	 * @param percentReported Progress reported in this step.
	 */
	@Override
	public final void onProgress(final Float percentReported)
	{
		// Scales this step's report into its share of the total, e.g. 50 with divisor 4 and scale
		// 25 gives 50 / 4 + 25 = 37.5. A divisor of 0 gives an infinite value, not an exception.
		final float progress = percentReported / this.divisor + this.scale;
		// resultCallback is read at each report, so a callback replaced on the owner mid-chain
		// gets the later reports. A null callback or a null report throws NullPointerException.
		final RequestCallback cbr = this.owner.resultCallback;
		cbr.onProgress(progress);
	}
}
