/*
 * Holds a mutable parameter map that is returned by reference; a repeated key replaces the earlier
 * value.
 */
package ai.mr.mapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the mappers: the named parameters a caller fills before calling myMapping().
 */
public abstract class BaseMapper {
	private final Map<String, Object> parameters = new HashMap<>();

	public Map<String, Object> getParameters() {
		return parameters;
	}
}
