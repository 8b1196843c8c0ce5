package retry;

import com.google.android.datatransport.runtime.retries.Function;
import com.google.android.datatransport.runtime.retries.RetryStrategy;

/**
 * Calls a function and hands each input and result to a retry strategy, which
 * returns the input for the next call or null to stop. With fewer than one try
 * the function is called exactly once; otherwise it is called at most
 * {@code tries} times. Returns the result of the last call.
 */
public final class Retry {
    public static <TInput, TResult, TException extends Throwable> TResult retry(
            int tries,
            TInput input,
            Function<TInput, TResult, TException> function,
            RetryStrategy<TInput, TResult> retryStrategy) throws TException {

        // Below one try the strategy is never consulted.
        if (tries < 1) {
            return function.apply(input);
        }

        TInput tmpInput = input;
        TResult result;

        // The pre-decrement counts the call just made. With tries = 3 there are at most three
        // calls, and the strategy's answer after the third is dropped.
        do {
            result = function.apply(tmpInput);
            tmpInput = retryStrategy.shouldRetry(tmpInput, result);
        } while (tmpInput != null && --tries >= 1);

        return result;
    }
}
