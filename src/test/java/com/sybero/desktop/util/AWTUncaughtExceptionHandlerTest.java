/*
 * Passes three NullPointerExceptions with empty stack traces to AWTUncaughtExceptionHandler. It
 * then checks that the handler's private sources map, read through reflection, holds them under
 * one single entry.
 */
package com.sybero.desktop.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AWTUncaughtExceptionHandlerTest
{
    @Test
    void repeatsWithoutStackTraceShareOneEntry() throws Exception
    {
        AWTUncaughtExceptionHandler handler = new AWTUncaughtExceptionHandler();
        for (int i = 0; i < 3; i++) {
            // The JVM throws hot exceptions such as this one without a stack trace.
            NullPointerException e = new NullPointerException();
            e.setStackTrace(new StackTraceElement[0]);
            handler.uncaughtException(Thread.currentThread(), e);
            Thread.sleep(5);
        }
        Field sources = AWTUncaughtExceptionHandler.class.getDeclaredField("sources");
        sources.setAccessible(true);
        assertEquals(1, ((Map<?, ?>) sources.get(handler)).size());
    }
}
