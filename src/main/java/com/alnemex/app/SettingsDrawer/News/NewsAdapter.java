/*
 * Declares an adapter class with no fields or methods.
 */
package com.alnemex.app.SettingsDrawer.News;

public class NewsAdapter
{
}
