package com.dortevio;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS="com.dortevio.permission.ACCESS";
    }
}
