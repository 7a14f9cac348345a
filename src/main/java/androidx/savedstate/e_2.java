/*
 * Pairs a SavedStateRegistryOwner with a new SavedStateRegistry, built through the static factory
 * a. Restoring via c must happen while the owner's lifecycle is still INITIALIZED, and d writes
 * the registry's state into the given bundle.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

public final class e_2 {
    private final SavedStateRegistry b;
    private final SavedStateRegistryOwner a;

    private e_2(SavedStateRegistryOwner owner) {
        this.a=owner;
        this.b=new SavedStateRegistry();
    }

    public static e_2 a(SavedStateRegistryOwner owner) {
        return new e_2(owner);
    }

    public SavedStateRegistry b() {
        return this.b;
    }

    /**
     * Registers a Recreator on the lifecycle before restoring, and throws if the owner has already
     * moved past INITIALIZED.
     */
    public void c(Bundle bundle) {
        Lifecycle lifecycle = this.a.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(this.a));
        this.b.performRestore(lifecycle, bundle);
    }

    public void d(Bundle bundle) {
        this.b.performSave(bundle);
    }
}
