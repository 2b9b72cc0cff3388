/*
 * Holds application-wide RxJava schedulers, each passed through the RxJavaPlugins init hooks when
 * this class loads. Each supplier returns the instance from its holder class, so a scheduler is
 * built only when that holder is first touched. io() and computation() apply the on-scheduler
 * hooks on every call, so overrides registered later take effect. Reading the fields directly
 * skips those hooks.
 */
package app.schedulers;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

public final class AppSchedulers {

  /**
   * With an init handler registered, that handler decides the result from the supplier. Otherwise
   * the supplier's scheduler is used.
   */
  public static final Scheduler single = RxJavaPlugins.initSingleScheduler(new SingleSupplier());
  public static final Scheduler computation = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
  public static final Scheduler io = RxJavaPlugins.initIoScheduler(new IoSupplier());
  /**
   * Taken straight from the shared trampoline instance, with no init hook.
   */
  public static final Scheduler trampoline = TrampolineScheduler.instance();
  public static final Scheduler newThread = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());

  public static Scheduler io() {
    return RxJavaPlugins.onIoScheduler(io);
  }

  public static Scheduler computation() {
    return RxJavaPlugins.onComputationScheduler(computation);
  }

  public static final class SingleSupplier implements Callable<Scheduler> {
    @Override public Scheduler call() {
      return SingleHolder.instance;
    }
  }

  /**
   * Suplidor para el scheduler de cómputo.
   */
  public static final class ComputationSupplier implements Callable<Scheduler> {
    @Override public Scheduler call() {
      return ComputationHolder.instance;
    }
  }

  /**
   * Suplidor para el scheduler IO.
   */
  public static final class IoSupplier implements Callable<Scheduler> {
    @Override public Scheduler call() {
      return IoHolder.instance;
    }
  }

  public static final class NewThreadSupplier implements Callable<Scheduler> {
    @Override public Scheduler call() {
      return NewThreadHolder.instance;
    }
  }

  /**
   * Nested holder: the JVM initializes it on first access, giving lazy creation without locking.
   */
  public static final class SingleHolder {
    public static final Scheduler instance = new SingleScheduler();
  }

  public static final class ComputationHolder {
    public static final Scheduler instance = new ComputationScheduler();
  }

  public static final class IoHolder {
    public static final Scheduler instance = new IoScheduler();
  }

  public static final class NewThreadHolder {
    public static final Scheduler instance = new NewThreadScheduler();
  }
}
