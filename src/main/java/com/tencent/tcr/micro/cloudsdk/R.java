package com.tencent.tcr.micro.cloudsdk;

public final class R {

    private R() {
        // no instance
    }
}
