/*
 * Chooses one runtime profile per process. That profile decides which call adapter and converter
 * factories are offered by default, which executor delivers callbacks, and how interface default
 * methods are invoked. When lookup support is claimed, the constructor probes for the private
 * Lookup constructor, and invokeDefaultMethod later uses it if it was found. The Android subclass
 * turns on lookup support only from API 24, refuses default-method calls below API 26, and
 * delivers callbacks on the main thread.
 */
package platform;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

class Platform {
   private static final Platform INSTANCE = createDefaultPlatform();
   private final boolean supportsLookup;

   @Nullable
   private final Constructor<MethodHandles.Lookup> lookupConstructor;

   private static Platform createDefaultPlatform() {
      // Android runtimes report Dalvik as java.vm.name, so this check separates them from a
      // desktop JVM.
      return "Dalvik".equals(System.getProperty("java.vm.name")) ? new Android() : new Platform(true);
   }


   static Platform getInstance() {
      return INSTANCE;
   }

   Platform(boolean supportsLookup) {
      Constructor<MethodHandles.Lookup> lookupConstructor = null;
      this.supportsLookup = supportsLookup;
      if (supportsLookup) {
         try {
            // The private constructor lets invokeDefaultMethod build a lookup with full access to
            // the declaring interface; when it is absent, the field stays null.
            lookupConstructor = MethodHandles.Lookup.class.getDeclaredConstructor(Class.class, int.class);
            lookupConstructor.setAccessible(true);
         } catch (NoClassDefFoundError | NoSuchMethodException ignored) {
            // Private Lookup constructor unavailable; MethodHandles.lookup() is used instead.
         }
      }
      this.lookupConstructor = lookupConstructor;
   }

   List<? extends CallAdapter.Factory> defaultCallAdapterFactories(@Nullable Executor callbackExecutor) {
      ExecutorCallAdapterFactory executorFactory = new ExecutorCallAdapterFactory(callbackExecutor);
      // With lookup support, the future-based factory is listed ahead of the executor one; both
      // returned lists are fixed-size.
      return this.supportsLookup
              ? Arrays.asList(new CallAdapter.Factory[]{FutureCallAdapterFactory.INSTANCE, executorFactory})
              : Collections.singletonList(executorFactory);
   }

   @Nullable
   Executor defaultCallbackExecutor() {
      return null;
   }

   List<? extends DefaultConverterFactories.Factory> defaultConverterFactories() {
      return this.supportsLookup ? Collections.singletonList(OptionalConverterFactory.INSTANCE) : Collections.emptyList();
   }

   int getLookupLevel() {
      return this.supportsLookup ?1:0;
   }

   @Nullable
   @IgnoreJRERequirement
   Object invokeDefaultMethod(Method method, Class<?> declaringClass, Object object, Object... args) throws Throwable {
      Constructor<MethodHandles.Lookup> constructor = this.lookupConstructor;
      // The constructed lookup sets every mode bit (-1) for declaringClass, which unreflectSpecial
      // needs; the fallback lookup belongs to this class instead.
      MethodHandles.Lookup lookup = constructor != null
              ? (MethodHandles.Lookup)constructor.newInstance(new Object[]{declaringClass, Integer.valueOf(-1)})
              : MethodHandles.lookup();
      return lookup.unreflectSpecial(method, declaringClass).bindTo(object).invokeWithArguments(args);
   }

   @IgnoreJRERequirement
   boolean isDefaultMethod(Method method) {
      return this.supportsLookup && method.isDefault();
   }

   static final class Android extends Platform {
      Android() {
         super(Build.VERSION.SDK_INT >= 24);
      }

      @Override
      public Executor defaultCallbackExecutor() {
         return new Platform.Android.MainThreadExecutor();
      }

      @Override
      @Nullable
      Object invokeDefaultMethod(Method method, Class<?> declaringClass, Object object, Object... args) throws Throwable {
         // Lookup support starts at API 24, so this rejects exactly API 24 and 25 before
         // delegating.
         if (Build.VERSION.SDK_INT < 26) {
            throw new UnsupportedOperationException("Calling default methods on API 24 and 25 is not supported");
         } else {
            return super.invokeDefaultMethod(method, declaringClass, object, args);
         }
      }

      static final class MainThreadExecutor implements Executor {
         private final Handler handler = new Handler(Looper.getMainLooper());

         @Override
         public void execute(Runnable r) {
            // post always queues the runnable on the main looper and returns at once, even when
            // called from the main thread.
            this.handler.post(r);
         }
      }
   }
}
