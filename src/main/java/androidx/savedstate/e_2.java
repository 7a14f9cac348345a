package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.i_2;
import androidx.lifecycle.j_2;

public final class e_2 {
    private final d_2 b;
    private final f_2 a;

    private e_2(f_2 owner) {
        this.a=owner;
        this.b=new d_2();
    }

    public static e_2 a(f_2 owner) {
        return new e_2(owner);
    }

    public d_2 b() {
        return this.b;
    }

    /**
     * Must run while the owner is still INITIALIZED. Recreator is registered before the bundle is
     * passed on.
     */
    public void c(Bundle bundle) {
        j_2 lifecycle = this.a.getLifecycle();
        if (lifecycle.b() != i_2.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.a(new Recreator(this.a));
        this.b.b(lifecycle, bundle);
    }

    /**
     * Forwards the bundle to the object returned by b().
     */
    public void d(Bundle bundle) {
        this.b.c(bundle);
    }
}
