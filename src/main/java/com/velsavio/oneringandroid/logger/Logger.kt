/*
 * Provides a concrete logger that adds nothing to AbstractLogger's inherited behavior.
 */
package com.velsavio.oneringandroid.logger

import app.logging.AbstractLogger

class Logger : AbstractLogger()
