/*
 * Stand-in for Google Analytics' HitBuilders: builders of screen view and event hits. A hit is a
 * Map<String, String> with its "type" ("screenview" or "event") and, for events, "category",
 * "action" and, when set, "label" and "value". Tracker.send logs it.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * hit builders
 */
public class HitBuilders
{
	/** hit map keys */
	static final String TYPE = "type", CATEGORY = "category", ACTION = "action", LABEL = "label",
			VALUE = "value";
	/** hit types */
	static final String SCREEN_VIEW = "screenview", EVENT = "event";

	/**
	 * screen view hit; the screen is the tracker's screen name
	 */
	public static class AppViewBuilder
	{
		/**
		 * builds the hit
		 * @return hit
		 */
		public Map<String, String> build()
		{
			Map<String, String> hit = new HashMap<String, String>();
			hit.put(TYPE, SCREEN_VIEW);
			return hit;
		}
	}

	/**
	 * event hit
	 */
	public static class EventBuilder
	{
		/** hit fields */
		private final Map<String, String> m_hit = new HashMap<String, String>();

		public EventBuilder()
		{
			// The library keys fields as "&t", "&ec" and so on; these plain keys suit only this
			// Tracker.
			m_hit.put(TYPE, EVENT);
		}

		/**
		 * sets the event category
		 * @param category - category
		 * @return this builder
		 */
		public EventBuilder setCategory(String category)
		{
			m_hit.put(CATEGORY, category);
			return this;
		}

		/**
		 * sets the event action
		 * @param action - action
		 * @return this builder
		 */
		public EventBuilder setAction(String action)
		{
			m_hit.put(ACTION, action);
			return this;
		}

		/**
		 * sets the event label
		 * @param label - label
		 * @return this builder
		 */
		public EventBuilder setLabel(String label)
		{
			m_hit.put(LABEL, label);
			return this;
		}

		/**
		 * sets the event value
		 * @param value - value
		 * @return this builder
		 */
		public EventBuilder setValue(long value)
		{
			m_hit.put(VALUE, String.valueOf(value));
			return this;
		}

		/**
		 * builds the hit
		 * @return hit
		 */
		public Map<String, String> build()
		{
			return new HashMap<String, String>(m_hit);
		}
	}
}
