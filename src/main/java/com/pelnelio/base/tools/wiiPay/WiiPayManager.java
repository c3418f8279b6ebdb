package com.pelnelio.base.tools.wiiPay;

public class WiiPayManager {

}
