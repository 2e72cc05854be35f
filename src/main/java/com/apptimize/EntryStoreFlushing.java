package com.apptimize;

final class EntryStoreFlushing {
}
