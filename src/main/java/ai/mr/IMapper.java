/*
 * Contract for a mapping step that returns a list of results.
 */
package ai.mr;

import java.util.List;

/**
 * A mapping step that reads its named parameters and gives a list of results.
 */
public interface IMapper {
	List<?> myMapping();
}
