/*
 * Three enum values are set once in the constructor and exposed only through getters; any
 * combination, nulls included, is accepted.
 */
package com.selvetra.ixreto.model;

/**
 * One pan/tilt/zoom command for a camera channel: what to do, which way and for how long.
 */
public class ChannelPTZInfo {

    public enum Operation {
        Move, Locate, Stop
    }

    /**
     * Zoom is expressed as two more directions, so one Direction field covers both moving and
     * zooming.
     */
    public enum Direction {
        Left, Right, Up, Down, ZoomIn, ZoomOut
    }

    /**
     * Only names are defined here; no time values are attached to them.
     */
    public enum Duration {
        Forever, Long, Generral, Short
    }

    private Operation operation;
    private Direction direction;
    private Duration duration;

    public ChannelPTZInfo(Operation operation, Direction direction, Duration duration) {
        this.operation = operation;
        this.direction = direction;
        this.duration = duration;
    }

    public Operation getOperation() {
        return operation;
    }

    public Direction getDirection() {
        return direction;
    }

    public Duration getDuration() {
        return duration;
    }
}
