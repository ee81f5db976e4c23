package com.sonyericsson.mesh;

public final class SpringConstraint extends Constraint {
    /** One of the particles connected by this spring. */
    public Particle particleA;
    /** The other particle connected by this spring. */
    public Particle particleB;

    /** Spring coefficient. */
    public float stiffness;

    /** Ideal length of the spring. */
    public float restLengthX, restLengthY;

    public final void solve() {
        // Offset beyond the rest offset, per axis. For example, B 10 right of A with rest 8 gives
        // dx 2 and ax -1500 at stiffness 750.
        float dx = particleB.posX - particleA.posX - restLengthX;
        float ax = -stiffness * dx;
        float dy = particleB.posY - particleA.posY - restLengthY;
        float ay = -stiffness * dy;

        // The force is split evenly between two movable ends; a pinned A passes the whole pull to
        // B.
        if (particleA.movable) {
            if (particleB.movable) {
                particleA.accelX -= ax / 2.0f;
                particleA.accelY -= ay / 2.0f;
                particleB.accelX += ax / 2.0f;
                particleB.accelY += ay / 2.0f;
            } else {
                particleA.accelX -= ax;
                particleA.accelY -= ay;
            }
        } else {
            particleB.accelX += ax;
            particleB.accelY += ay;
        }
    }
}
