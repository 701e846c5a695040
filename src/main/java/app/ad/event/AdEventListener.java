/*
 * Callback interface for reporting ad events per ad SDK and ad code. The events are grouped into
 * start, success, failure and end stages, and each stage has variants that add a message, a flag
 * or a numeric code. Only the contract is declared here.
 */
package app.ad.event;

import org.jetbrains.annotations.Nullable;

public interface AdEventListener {

  public void reportStart(int adSdk, @Nullable String adCode);

  public void reportStartWithMessage(int adSdk, @Nullable String adCode, @Nullable String message);

  public void reportSuccess(int adSdk, @Nullable String adCode);

  public void reportSuccessWithFlag(int adSdk, @Nullable String adCode, boolean flag);

  public void reportSuccessWithMessage(int adSdk, @Nullable String adCode, @Nullable String message);

  public void reportFailure(int adSdk, @Nullable String adCode);

  /**
   * Unlike reportFailureWithMessage, this variant carries a numeric code alongside the message.
   */
  public void reportFailureWithCode(int adSdk, @Nullable String adCode, int errorCode,
      @Nullable String errorMessage);

  public void reportFailureWithMessage(int adSdk, @Nullable String adCode, @Nullable String message);

  public void reportEnd(int adSdk, @Nullable String adCode);

  public void reportEndWithMessage(int adSdk, @Nullable String adCode, @Nullable String message);

  public void reportSuccessWithCode(int adSdk, @Nullable String adCode, int code, @Nullable String message);


}
