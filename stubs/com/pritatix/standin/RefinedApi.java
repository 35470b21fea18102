package com.pritatix.standin;

public class RefinedApi {

    static void register(StandInServer server) {
    }
}
