/*
 * Base for constraints; PhysicsSolver calls solve on each after setting damping accelerations.
 */
package com.sonyericsson.mesh;

abstract public class Constraint {
    public abstract void solve();
}
