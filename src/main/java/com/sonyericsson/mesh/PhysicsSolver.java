package com.sonyericsson.mesh;

import java.util.List;

/**
 * Physics Solver class. Quite general. GC friendly.
 */
public final class PhysicsSolver {
    /** List of particles. */
    private final List points;

    /**
     * Each pass starts a particle's acceleration at -15 times its velocity.
     */
    private float damping;

    /** List of constraints. */
    private final List constraints;

    /**
     * Construct a particle system, world and constraint container.
     */
    public PhysicsSolver(List pointsList, List constraintsList) {
        // The lists are held, not copied; particles are updated in place.
        points = pointsList;
        constraints = constraintsList;

        damping = 15.0f;
    }

    /** Calculate acceleration due to forces and constraints. */
    private void applyForcesAndConstraints() {
        // Accelerations due to forces.
        int size = points.size();
        // Resetting acceleration here is what keeps spring forces from accumulating across passes.
        for (int i = 0; i < size; i++) {
            Particle particle = (Particle) points.get(i);

            // Damping force.
            particle.accelX = -damping * particle.velX;
            particle.accelY = -damping * particle.velY;
        }

        // Accelerations due to constraints.
        int size2 = constraints.size();
        for (int i = 0; i < size2; i++) {
            Constraint constraint = (Constraint) constraints.get(i);
            constraint.solve();
        }
    }

    /** Update the particle's velocities from acceleration. */
    private void integrateVelocities(float dt) {
        int size = points.size();
        for (int i = 0; i < size; i++) {
            Particle particle = (Particle) points.get(i);

            particle.velX += particle.accelX * dt;
            particle.velY += particle.accelY * dt;
        }
    }

    /**
     * Update the particles using Leapfrog Verlet integration for second
     * order ODE systems.
     */
    public final boolean step(float dt) {
        // Stability check (according to DT, FPS for a given simulation will
        // vary and if dt gets too big the physics simulation will break).
        // Safe value is probably 0.1f.
        if (dt > 0.1f) {
            dt = 0.1f;
        }

        // For example, dt 0.05 runs sub-steps of 0.02, 0.02 and 0.01. A dt of 0 still runs one
        // pass that moves nothing.
        float remaining = dt;

        do {
            // For every sub-frame we'll try to step with this step size. We
            // don't want the step size to be too big!
            float ddt = Math.min(remaining, 0.02f);

            // Update acceleration. Velocity will be updated later.
            applyForcesAndConstraints();

            // 1. Compute position at T + DT.
            int i = 0, size = points.size();
            for (i = 0; i < size; i++) {
                Particle particle = (Particle) points.get(i);

                // Uses the acceleration computed at the start of this sub-step, which is why
                // forces are applied before this loop.
                particle.posX += particle.velX * ddt + particle.accelX * 0.5f * ddt * ddt;
                particle.posY += particle.velY * ddt + particle.accelY * 0.5f * ddt * ddt;
            }

            // 2. Compute velocity at half-step, (T + DT / 2).
            integrateVelocities(ddt * 0.5f);

            // 3. Compute acceleration at T + DT (update it with constraints
            // and
            // forces).
            applyForcesAndConstraints();

            // 4. Update velocity from acceleration at (T + DT).
            integrateVelocities(ddt * 0.5f);

            // Get the remainder of the step.
            remaining -= ddt;
        } while (remaining > 0);

        // Check if we should continue the simulation at a future time.
        float maxv = 0, maxa = 0;
        // Measures the state after the last sub-step to decide whether motion has settled.
        int size = points.size();
        for (int i = 0; i < size; i++) {
            Particle particle = (Particle) points.get(i);

            maxa = Math.abs(particle.accelX) > maxa ? Math.abs(particle.accelX) : maxa;
            maxa = Math.abs(particle.accelY) > maxa ? Math.abs(particle.accelY) : maxa;

            maxv = Math.abs(particle.velX) > maxv ? Math.abs(particle.velX) : maxv;
            maxv = Math.abs(particle.velY) > maxv ? Math.abs(particle.velY) : maxv;
        }

        // True means keep stepping: some |accel| is at least 100 or some |vel| is at least 10. An
        // empty point list returns false.
        return maxa < 100.0f && maxv < 10.0f ? false : true;
    }
}
