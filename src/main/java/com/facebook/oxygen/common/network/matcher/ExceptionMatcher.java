package com.facebook.oxygen.common.network.matcher;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.network.NetworkExceptionManager.NetworkExceptionAction;
import com.facebook.oxygen.common.network.causes.CauseIterator;
import com.google.common.base.Function;

import java.util.Objects;

/**
 * Performs a recursive check for the {@link Throwable} chain, based on exception type and/or error
 * message.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class ExceptionMatcher<T extends Throwable> implements Function<Throwable, MatchResult> {
  private final Class<T> exceptionClass;
  /**
   * Not used by match(); it is only carried for callers through getAction().
   */
  private final NetworkExceptionAction action;
  private final String messageSubstring;
  private final Function<T, String> messageMapper;

  private ExceptionMatcher(
      Class<T> exceptionClass,
      String messageSubstring,
      NetworkExceptionAction action,
      Function<T, String> messageMapper) {
    this.exceptionClass = exceptionClass;
    this.messageSubstring = messageSubstring;
    this.action = action;
    this.messageMapper = messageMapper;
  }

  /**
   * Recursively checks {@link Throwable}'s causes for matching exceptions.
   *
   * <p>If matching exceptions are found then the {@link MatchResult#matched} is {@code true},
   * {@code false} otherwise.
   *
   * <p>If {@link ExceptionMatcher} provides additional human-friendly message then {@link
   * MatchResult} will contain this message.
   */
  public MatchResult match(Throwable throwable) {
    for (final Throwable cause : CauseIterator.chainOf(throwable)) {
      // Compares class names, not types. A subclass of exceptionClass does not match, but a
      // same-named class from another class loader does.
      if (Objects.equals(exceptionClass.getName(), cause.getClass().getName())) {
        // With a substring set, a cause whose message is null or lacks the substring is skipped,
        // and the walk goes on to deeper causes.
        if (messageSubstring != null) {
          final String message = cause.getMessage();
          if (message == null || !message.contains(messageSubstring)) {
            continue;
          }
        }
        // The first matching cause in chain order wins, and the mapper only ever sees that cause.
        return messageMapper != null
            ? MatchResult.successWithMessage(messageMapper.apply((T) cause))
            : MatchResult.success();
      }
    }
    // Also returned for a null throwable, since its chain is empty.
    return MatchResult.failure();
  }

  @Override
  public MatchResult apply(Throwable throwable) {
    return match(throwable);
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("matches [class ");
    sb.append(exceptionClass);
    sb.append("]");

    if (messageSubstring != null) {
      sb.append("and [message contains \"");
      sb.append(messageSubstring);
      sb.append("\"]");
    }

    return sb.toString();
  }

  /**
   * Entry point of the staged builder. The returned stage allows an optional substring, and then
   * requires an action before build() becomes reachable.
   */
  public static <T extends Throwable> MessageStage<T> matching(Class<T> exceptionClass) {
    return new ExceptionMatcher.MatcherBuilder<>(exceptionClass);
  }

  public NetworkExceptionAction getAction() {
    return action;
  }

  /* Utility classes for constructing an {@link ExceptionMatcher} as a finite state machine chain */

  public interface MessageStage<T extends Throwable> extends ActionStage<T> {
    ActionStage<T> withMessageSubstring(String message);
  }

  public interface ActionStage<T extends Throwable> {
    MapperStage<T> withAction(NetworkExceptionAction action);
  }

  public interface MapperStage<T extends Throwable> extends BuildStage<T> {
    BuildStage<T> withMessageMapper(Function<T, String> messageMapper);
  }

  public interface BuildStage<T extends Throwable> {
    ExceptionMatcher<T> build();
  }

  /**
   * Fluent builder-type helper with strict order definition.
   *
   * <p>Enforces parameter order specified by the corresponding interfaces: matching() ->
   * withMessageSubstring() (optional) -> withAction() -> withMessageMapper() (optional) -> build()
   *
   * @param <T> exception class
   */
  public static final class MatcherBuilder<T extends Throwable>
      implements MessageStage<T>, MapperStage<T> {

    private Class<T> exceptionClass;
    private NetworkExceptionAction action;
    private String substring = null;
    private Function<T, String> mapper = null;

    private MatcherBuilder(Class<T> exceptionClass) {
      this.exceptionClass = exceptionClass;
    }

    @Override
    public BuildStage<T> withMessageMapper(Function<T, String> messageMapper) {
      this.mapper = messageMapper;
      return this;
    }

    @Override
    public MapperStage<T> withAction(NetworkExceptionAction action) {
      this.action = action;
      return this;
    }

    @Override
    public ActionStage<T> withMessageSubstring(String message) {
      this.substring = message;
      return this;
    }

    @Override
    public ExceptionMatcher<T> build() {
      // Optional stages that were skipped leave substring and mapper null. match() treats these as
      // "any message" and "no mapped message".
      return new ExceptionMatcher<>(exceptionClass, substring, action, mapper);
    }
  }
}
