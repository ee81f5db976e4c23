package com.sonyericsson.mesh;

public final class Particle {
    /** Position, velocity and acceleration of this particle. */
    public float posX, posY;
    public float velX, velY;
    /**
     * The solver overwrites acceleration with damping on each pass, and then constraints add to
     * it.
     */
    public float accelX, accelY;

    /**
     * If the particle is movable (default) or not. Immovable particles
     * get no acceleration from constraints.
     */
    public boolean movable = true;

    /**
     * Formats the particle as "( pos ), ( vel ), ( accel )".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("( ");
        sb.append(posX);
        sb.append(", ");
        sb.append(posY);
        sb.append(" ), ");

        sb.append("( ");
        sb.append(velX);
        sb.append(", ");
        sb.append(velY);
        sb.append(" ), ");

        sb.append("( ");
        sb.append(accelX);
        sb.append(", ");
        sb.append(accelY);
        sb.append(" )");

        return sb.toString();
    }
}
