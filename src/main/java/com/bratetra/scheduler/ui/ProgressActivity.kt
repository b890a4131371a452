package com.bratetra.scheduler.ui

import androidx.appcompat.app.AppCompatActivity

// SKELETON: replaced by its issue's work.
class ProgressActivity : AppCompatActivity()
