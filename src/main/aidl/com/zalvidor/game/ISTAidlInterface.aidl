package com.zalvidor.game;

interface ISTAidlInterface {
    String getData();
}
