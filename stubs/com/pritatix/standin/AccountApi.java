package com.pritatix.standin;

public class AccountApi {

    static void register(StandInServer server) {
    }
}
