package com.sollenia.marriage;

public final class BuildConfig {
}
