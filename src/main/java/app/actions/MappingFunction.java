/*
 * Bundles several one-argument mappers picked by type: a protocol label for a stream source, tag
 * mapping for a group, sort keys for episodes, and a type check. It holds only its type, so one
 * instance per type can be reused.
 */
package app.actions;

import com.cyrifen.pandap2p.MainActivity;
import com.cyrifen.pandap2p.api.model.VodMapper;
import com.cyrifen.pandap2p.model.StreamSource;
import com.cyrifen.pandap2p.model.VodEpisode;
import com.cyrifen.pandap2p.model.VodGroup;
import com.cyrifen.pandap2p.model.VodTag;

import java.util.List;

public final class MappingFunction implements kotlin.jvm.functions.Function1 {

	public MappingFunction(final int type) {
		this.type = type;
	}

	@Override
	public final Object invoke(final Object obj) {
		switch (type) {
		case 0:
			return MainActivity.protocolLabelOf((StreamSource) obj);
		case 1: {
			final VodGroup vodGroup = (VodGroup) obj;
			List<VodTag> tags = vodGroup.getTags();
			// Type 1 pairs the group's tag list with a mapper bound to the same group.
			da.i_2 tagSequence = new da.i_2(1, tags);
			da.a_2 tagMapper = new da.a_2(2, vodGroup);
			return new ua.e_2(tagSequence, tagMapper, 1);
		}
		case 2:
			return VodMapper.seasonSortKey((VodEpisode) obj);
		case 3:
			return VodMapper.episodeSortKey((VodEpisode) obj);
		case 4:
			return VodMapper.idSortKey((VodEpisode) obj);
		default:
			final fa.f element = (fa.f) obj;
			// Returns the element itself only when it is a wa.o_2, and null otherwise, which
			// includes a null element.
			return (element instanceof wa.o_2) ? (wa.o_2) element : null;
		}
	}

	// Fields

	public final int type;
}
