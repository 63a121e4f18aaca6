#include "EcatSystem/[!SYSTEM_INTERFACE_NAME].h"
#include "EcatDataSocket.h"
#include "EcatControlSocket.h"

[!NUM_AXIS_DEF]
#define CONTROL_PERIOD_NS	[!CONTROL_PERIOD]

[!SYSTEM_INTERFACE_NAME] [!SYSTEM_INTERFACE_VAR];

[!READ_VALUE_ARRAY_BLOCK]
[!WRITE_VALUE_ARRAY_BLOCK]
[!READ_SDO_ARRAY_BLOCK]
[!WRITE_SDO_ARRAY_BLOCK]
int	initValues[[!NUM_AXIS_VAR]] = {[!INIT_VALUE_ARRAY]};

void [!SYSTEM_RUN](void)
{
	[!READ_BUFFER_BLOCK]
	[!READ_SDO_BUFFER_BLOCK]
	for (int i = 0; i < [!NUM_AXIS_VAR]; i++)
	{
		[!PRINT_READ_VALUE_BLOCK]
	}
	[!WRITE_BUFFER_BLOCK]
	[!WRITE_SDO_BUFFER_BLOCK]
}

void [!SYSTEM_TASK](void)
{
	while (1)
	{
		[!SYSTEM_INTERFACE_VAR].readBuffer();
		[!SYSTEM_RUN]();
		[!SYSTEM_INTERFACE_VAR].writeBuffer();
	}
}

int main(int argc, char **argv)
{
	if ([!SYSTEM_INTERFACE_VAR].init(CONTROL_PERIOD_NS) != 0) return 1;
	[!SYSTEM_TASK]();
	return 0;
}
